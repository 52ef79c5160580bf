/*
 * Wraps any throwable as an unchecked exception, keeping it as the cause.
 */
package com.Talsavio.musiksoz;

public class AppException extends RuntimeException {
  public AppException(Throwable e) {
    super(e);
  }
}
