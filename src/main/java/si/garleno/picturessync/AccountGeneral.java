/*
 * Builds the one fixed sync account and registers it with the platform AccountManager. On the
 * first successful registration it marks the account syncable for the photo content authority,
 * turns on automatic sync, adds an hourly periodic sync and then starts an immediate sync through
 * SyncAdapter. getAccount builds from the same two private constants on every call, so all the
 * Account objects it returns are equal.
 */
package si.garleno.picturessync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

public final class AccountGeneral {

   public static Account getAccount() {
      final String ACCOUNT_TYPE = AccountGeneral.ACCOUNT_TYPE;
      final String ACCOUNT_NAME = AccountGeneral.ACCOUNT_NAME;

      return new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
   }

   public static void createSyncAccount(Context context) {
      boolean newAccount = false;

      final Account account = getAccount();

      final AccountManager accountManager =
            (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

      // addAccountExplicitly returns false if the account could not be added, for example when it
      // already exists. In that case the sync setup and the initial sync are skipped on repeated
      // calls.
      if (accountManager.addAccountExplicitly(account, null, null)) {
         ContentResolver.setIsSyncable(account, PhotoContract.CONTENT_AUTHORITY, 1);
         ContentResolver.setSyncAutomatically(account, PhotoContract.CONTENT_AUTHORITY, true);
         // addPeriodicSync takes its period in seconds, so 60 * 60 = 3600 gives one sync per hour.
         long SYNC_FREQUENCY = 60 * 60;  // 1 hour (in seconds)
         long hour = SYNC_FREQUENCY;
			ContentResolver.addPeriodicSync(
		             account, 
		             PhotoContract.CONTENT_AUTHORITY, 
		             new Bundle(), hour);
         newAccount = true;
      }

      // Schedule an initial sync for a newly created account.
      if (newAccount) {
         SyncAdapter.performSync();
      }
   }

   private static final String ACCOUNT_NAME = "Mobos photos sync";

   private static final String ACCOUNT_TYPE = "si.garleno.mobos.syncaccount";

}
