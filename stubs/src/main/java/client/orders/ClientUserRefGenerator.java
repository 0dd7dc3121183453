package client.orders;

import com.dorrovan.mmm.utils.userref.StandardUserRefGenerator;

/**
 * Stands in for the client application's user reference generator, which GlobalProperties names
 * for the Client OMS type by default (userRefGeneratorClassByOMS): references take the standard
 * form, as for an OMS type with no generator named.
 */
public class ClientUserRefGenerator extends StandardUserRefGenerator {
}
