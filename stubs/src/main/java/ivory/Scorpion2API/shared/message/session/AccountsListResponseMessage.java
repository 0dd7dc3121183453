package ivory.Scorpion2API.shared.message.session;

import ivory.Scorpion2API.shared.ST_API_Consts;
import ivory.Scorpion2API.shared.message.ST_APIMessage;
import ivory.Scorpion2API.shared.message.trade.AccountItem;

import java.util.List;

/**
 * Stands in for the Scorpion API's answer listing the user's accounts.
 */
public class AccountsListResponseMessage extends ST_APIMessage {

	private final List<AccountItem> list;

	public AccountsListResponseMessage(List<AccountItem> list) {
		super(ST_API_Consts.EMessageTypes.ACCOUNTS_LIST_RESPONSE);
		this.list = list;
	}

	public List<AccountItem> getList() {
		return list;
	}
}
