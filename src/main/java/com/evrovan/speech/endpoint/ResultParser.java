/*
 * Parses a JSON recognition response into lists of candidate strings, capping results at maxCount
 * and candidates per result at five. parse reads status and amount, and only when status is at
 * least 1 and amount positive does it read content. Content is read either as objects holding num,
 * res and con arrays or, failing that, as a flat string array treated as one result. Candidate
 * lists accumulate across parse calls.
 */
package com.evrovan.speech.endpoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultParser {
  private List<List<String>> candidates = new ArrayList<List<String>>();
  private int status;
  private int amount;
  private int[] counts;
  public int maxCount;
  /**
   * Rows are results and columns are candidates; the five columns match the cap on num.
   */
  private double[][] confidences;

  public int getAmount(){
    return amount;
  }

  public ResultParser parse(String response) throws JSONException {
    JSONObject root = new JSONObject(response);

    status = root.getInt("status");
    String message = root.getString("message");
    amount = root.getInt("amount");

    if (status >= 1 && amount > 0) {
      JSONArray content = root.getJSONArray("content");
      // Example: amount 7 with maxCount 4 reads only the first 4 content entries.
      if (amount > maxCount) {
        amount = maxCount;
      }
      try{
        // Probes the first element; if it is not an object, or content is empty, the JSONException
        // sends control to the string-array branch below.
        content.getJSONObject(0);
        for(int j = 0; j < amount; j++) {
          List<String> results = new ArrayList<String>();
          counts[j] = content.getJSONObject(j).getInt("num");
          if(counts[j] > 5) {
            counts[j] = 5;
          }
          StringBuilder sb = null;
          sb = new StringBuilder();
          sb.append("\r\n").append(j).append(" num:").append(counts[j]);
          for(int i = 0; i < counts[j]; i++) {
            results.add(content.getJSONObject(j).getJSONArray("res")
                .getString(i));
            confidences[j][i] = content.getJSONObject(j).getJSONArray("con").getDouble(i);

            sb = new StringBuilder();
            sb.append("\r\n").append(j).append(" ").append(i).append(" ==== ").append("res:")
                .append(content.getJSONObject(j).getJSONArray("res").getString(i))
                .append("con:").append(confidences[j][i]);
          }
          candidates.add(results);
        }
      } catch (JSONException e){
        // Object-shaped content that still failed, such as a missing num or a short res array, is
        // rethrown; lists added before the failure stay in candidates.
        if (content.opt(0) instanceof JSONObject) {
          throw e;
        }
        // Content is a plain array of strings rather than objects
        List<String> results = new ArrayList<String>();
        // Example: eight strings give one list of the first five, amount 1 and counts[0] 5; an
        // empty array gives one empty list and counts[0] 0.
        int tempCount = content.length();
        if(tempCount > 5) {
          tempCount = 5;
        }
        for(int i = 0; i < tempCount; i++) {
          results.add(content.getString(i));
          StringBuilder sb = new StringBuilder();
          sb.append("\r\n").append(i).append(" ==== ").append(content.getString(i));
        }
        candidates.add(results);
        amount = 1;
        counts[0] = tempCount;
      }
    }
    return this;
  }

  /**
   * counts and confidences are sized from maxCount here, which covers every index parse uses after
   * clamping amount.
   */
  public ResultParser(final int maxCount) {
	    counts = new int[maxCount];
	    confidences = new double[maxCount][5];
	    this.maxCount = maxCount;
	    reset();
	  }

  public List<List<String>> getCandidates() {
    return candidates;
  }

  public int getStatus() {
    return status;
  }

  public void reset() {
    // candidates is not cleared, so lists from earlier parses remain.
    status = -65;
    amount = 0;
  }
}
