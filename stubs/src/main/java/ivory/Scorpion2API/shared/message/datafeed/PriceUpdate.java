package ivory.Scorpion2API.shared.message.datafeed;

/**
 * Stands in for the Scorpion API's PriceUpdate: a price and a quantity.
 */
public class PriceUpdate {

	private final double price;
	private final double qtty;

	public PriceUpdate(double price, double qtty) {
		this.price = price;
		this.qtty = qtty;
	}

	public double getPrice() {
		return price;
	}

	public double getQtty() {
		return qtty;
	}
}
