/*
 * Defines the translation call together with its request and result value types;
 * TranslationHttpClient reports failures inside the result instead of throwing.
 */
package com.evrovan.speech.translate;

public interface TranslationService {
  TranslationResult translate(TranslationRequest request, int rid);

  public class TranslationResult {
    public final int responseCode;
    public final int errorCode;
    public final String text;
    public final Exception exception;
    /**
     * success can be false even with responseCode 200, as with an empty body; errorCode is then
     * set and text may be empty.
     */
    public final boolean success;

    public TranslationResult(boolean success, final int responseCode,
        final int errorCode, Exception exception, final String text) {
      this.success = success;
      this.responseCode = responseCode;
      this.errorCode = errorCode;
      this.exception = exception;
      this.text = text;
    }
  }


  public static class TranslationRequest {
    public final String content;

    public TranslationRequest(final String content) {
      this.content = content;
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder();
      sb.append("TranslationRequest{");
      sb.append("content='").append(content).append('\'');
      sb.append('}');
      return sb.toString();
    }
  }
}
