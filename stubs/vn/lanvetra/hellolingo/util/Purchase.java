// Stand-in for the in-app billing helper's Purchase: the product, its purchase token and the app's package.
package vn.lanvetra.hellolingo.util;

public class Purchase {
    private String sku;
    private String token;
    private String packageName;

    public Purchase(String sku, String token, String packageName) {
        this.sku = sku;
        this.token = token;
        this.packageName = packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getPackageName() {
        return packageName;
    }
}
