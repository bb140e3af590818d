package com.tech.golosomenyalka.analytics.googleJson.internal;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * Internal-only APIs to {@link JsonReader}.
 */
public abstract class JsonReaderInternalAccess {
  public abstract void promoteNameToValue(JsonReader reader) throws IOException;

  /**
   * Holds the one implementation and stays null until assigned, so earlier calls throw
   * NullPointerException.
   */
  public static JsonReaderInternalAccess INSTANCE;
}
