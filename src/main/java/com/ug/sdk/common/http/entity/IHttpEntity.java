/*
 * Pairs a raw body with its Content-Type; when the type is null, HttpPost sends no Content-Type
 * header.
 */
package com.ug.sdk.common.http.entity;

/**
 * A request body that HttpPost sends as it is.
 */
public interface IHttpEntity {

    String getContentType();

    byte[] getContent();
}
