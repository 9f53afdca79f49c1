/*
 * Holds two public strings and gains the MtcConf2Constants constants by implementing that
 * interface.
 */
package app.conference2;

import com.cyvabex.cloud.lemon.MtcConf2Constants;

public class ConfPair implements MtcConf2Constants {
  public String first;
  public String second;
}
