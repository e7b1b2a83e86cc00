/*
 * Holds a bucket's id, name and URL; equality and hash code use only bucketId, so entries sharing
 * an id count as duplicates in sets and maps, and ensureNotNull turns a null name into an empty
 * string.
 */
package com.ralmebex.imageconverter.Utilities;

public class BucketEntry {
  public int bucketId;
  public String bucketName;
  public String bucketUrl = null;

  public BucketEntry(int bucketId, String bucketName, String url) {
    this.bucketId = bucketId;
    this.bucketName = ensureNotNull(bucketName);
    this.bucketUrl = url;
  }

  @Override
  public int hashCode() {
    return bucketId;
  }

  @Override
  public boolean equals(Object object) {
    if (object instanceof BucketEntry) {
      BucketEntry entry = (BucketEntry) object;
      return bucketId == entry.bucketId;
    }
    return false;
  }

  public static String ensureNotNull(String value) {
    return value == null ? "" : value;
  }
}
