package cc.elrelio.fastdfs.enums;

/**
 * getValue gives the byte code for each mode; OVERWRITE is zero.
 */
public enum MetadataFlag {
  OVERWRITE((byte) 0),
  MERGE((byte) 77);
  private byte value;

  private MetadataFlag(byte value) {
    this.value = value;
  }

  public byte getValue() {
    return this.value;
  }
}
