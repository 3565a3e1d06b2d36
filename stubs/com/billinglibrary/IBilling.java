// Stand-in for the billing library's listener (com.billinglibrary is not served by any registry).
package com.billinglibrary;

public interface IBilling {

    void OnPurchased(String inappId);

    void OnCheckPurchased(String inappId);
}
