// Stand-in for the in-app billing helper's IabResult: a response code (0 = OK).
package vn.lanvetra.hellolingo.util;

public class IabResult {
    private int response;

    public IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == 0;
    }
}
