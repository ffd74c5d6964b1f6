/*
 * Prints the rule string from ParseEmail05015109.getRecerJson to standard output.
 */
import cn.com.xy.sms.sdk.Iservice.ParseEmail05015109;

/** Prints the hotel-order mail rule as the rule engine receives it. */
public class PrintRule {
    public static void main(String[] args) {
        System.out.println(ParseEmail05015109.getRecerJson());
    }
}
