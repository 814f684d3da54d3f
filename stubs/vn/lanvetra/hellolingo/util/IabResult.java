// Stand-in for the in-app billing helper's IabResult: a response code (0 = OK) and a message.
package vn.lanvetra.hellolingo.util;

public class IabResult {
    private int response;
    private String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public String getMessage() {
        return message;
    }
}
