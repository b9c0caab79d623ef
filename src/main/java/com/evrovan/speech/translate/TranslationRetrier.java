/*
 * Runs a TranslationService synchronously, retrying failed calls at once with no delay, and
 * reports the final outcome to the callback on the calling thread.
 */
package com.evrovan.speech.translate;

public class TranslationRetrier implements TranslationExecutor {
  private final int maxRetries;
  private final TranslationService service;

  public TranslationRetrier(TranslationService service, int maxRetries) {
    this.service = service;
    this.maxRetries = maxRetries;
  }

  @Override
  public void execute(TranslationService.TranslationRequest request, TranslationCallback callback,
      int rid) {
    int retries = 0;

    while (true) {
      TranslationService.TranslationResult r = service.translate(request, rid);
      boolean success = r.success;
      int responseCode = r.responseCode;
      int errorCode = r.errorCode;
      Exception exception = r.exception;
      String text = r.text;

      if (success) {
        callback.onSuccess(request, responseCode, text);
        return;
      }

      // maxRetries counts total attempts: with 3, translate runs at most three times, and with 0
      // or 1 it runs once; only the last failure's details are reported.
      if (++retries >= maxRetries) {
        callback.onFailure(request, responseCode, errorCode, exception);
        return;
      }
    }
  }
}
