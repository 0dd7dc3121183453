package ivory.Scorpion2API.shared.message.session;

import ivory.Scorpion2API.shared.message.ST_APIMessage;
import ivory.Scorpion2API.shared.message.trade.AccountItem;

import java.util.List;

/**
 * Stands in for the Scorpion API's answer listing the user's accounts.
 */
public class AccountsListResponseMessage extends ST_APIMessage {

	private List<AccountItem> list;

	public List<AccountItem> getList() {
		return list;
	}
}
