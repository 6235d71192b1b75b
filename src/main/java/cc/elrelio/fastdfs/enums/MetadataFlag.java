package cc.elrelio.fastdfs.enums;

/**
 * getValue gives the byte code for each mode: 'O' replaces all metadata, 'M' merges into it.
 */
public enum MetadataFlag {
  OVERWRITE((byte) 79),
  MERGE((byte) 77);
  private byte value;

  private MetadataFlag(byte value) {
    this.value = value;
  }

  public byte getValue() {
    return this.value;
  }
}
