/*
 * Callback receiving the account number of a connected academy user.
 */
package com.dorrovan.mmm.modules.academy;

public interface AcademyLoginListener {
    void connected(String accountNumber);
}
