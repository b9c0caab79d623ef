/*
 * Runs a translation request and reports its outcome to the callback.
 */
package com.evrovan.speech.translate;

public interface TranslationExecutor {
  void execute(TranslationService.TranslationRequest request,
      TranslationCallback callback, int rid);
}
