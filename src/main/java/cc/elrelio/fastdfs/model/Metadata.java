/*
 * One metadata pair. Two pairs are equal only when both name and value match, so a HashSet can
 * hold two pairs with the same name and different values.
 */
package cc.elrelio.fastdfs.model;

import java.util.Objects;

/**
 * One name and value of a file's metadata.
 */
public class Metadata {
	private final String name;
	private final String value;

	public Metadata(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Metadata && Objects.equals(name, ((Metadata) o).name)
				&& Objects.equals(value, ((Metadata) o).value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, value);
	}
}
