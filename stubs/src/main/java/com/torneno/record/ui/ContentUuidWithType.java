// Stand-in for the host platform: a design object's uuid together with its content type, the input of opaque designer URLs.
package com.torneno.record.ui;

public class ContentUuidWithType {

  public enum ContentType { TRANSLATION_SET, TRANSLATION_STRING }

  private final String uuid;
  private final ContentType contentType;

  public ContentUuidWithType(String uuid, ContentType contentType) {
    this.uuid = uuid;
    this.contentType = contentType;
  }

  public String getUuid() {
    return uuid;
  }

  public ContentType getContentType() {
    return contentType;
  }
}
