/*
 * Receives one request's outcome: the text on success, or codes and any caught exception on
 * failure.
 */
package com.evrovan.speech.translate;

public interface TranslationCallback {
   void onSuccess(TranslationService.TranslationRequest request,
       int responseCode, String text);

   void onFailure(TranslationService.TranslationRequest request,
       int responseCode, int errorCode, Exception exception);
}
