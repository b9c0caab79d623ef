/*
 * Finds the first occurrence of a byte pattern in a byte array with Knuth–Morris–Pratt matching,
 * using a prefix table so that text bytes are never re-scanned.
 */
package app.tts2;

public class KmpSearch
{
  public static int[] computePrefixTable(byte[] pattern)
  {
    // Entry j holds the length of the longest proper prefix of pattern[0..j] that is also its
    // suffix; for "abab" the table is [0,0,1,2].
    int[] prefixTable = new int[pattern.length];
    int i = 0;
    for (int j = 1; j < pattern.length; j++)
    {
      while ((i > 0) && (pattern[i] != pattern[j])) {
        i = prefixTable[(i - 1)];
      }
      if (pattern[i] == pattern[j]) {
        i++;
      }
      prefixTable[j] = i;
    }
    return prefixTable;
  }
  
  public static int indexOfBytes(byte[] text, byte[] pattern)
  {
    int[] prefixTable = computePrefixTable(pattern);
    int i = 0;
    for (int j = 0; j < text.length; j++)
    {
      while ((i > 0) && (pattern[i] != text[j])) {
        i = prefixTable[(i - 1)];
      }
      if (pattern[i] == text[j]) {
        i++;
      }
      if (i == pattern.length) {
        // For text "xabab" and pattern "bab", i reaches 3 at j=4, giving 4-3+1=2.
        return j - pattern.length + 1;
      }
    }
    return -1;
  }
}
