package ivory.Scorpion2API.shared.message.datafeed;

/**
 * Stands in for the Scorpion API's PriceUpdate: a price and a quantity.
 */
public class PriceUpdate {

	private double price;
	private double qtty;

	public double getPrice() {
		return price;
	}

	public double getQtty() {
		return qtty;
	}
}
