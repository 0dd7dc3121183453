/*
 * Builds Hibernate's mappings for SystematicOptionLogicRow alone and checks how its baseAsset enum
 * is stored. Hibernate's EnumType keeps the JDBC type in its type parameters. VARCHAR there means
 * the enum is stored by name, while an integer type would mean it is stored by ordinal.
 */
package com.dalrolio.capital.settings.security;

import java.sql.Types;

import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.SimpleValue;
import org.hibernate.type.EnumType;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SystematicOptionLogicRowTest {

    @Test
    public void baseAssetIsMappedByName() {
        Configuration configuration = new Configuration().addAnnotatedClass(SystematicOptionLogicRow.class);
        configuration.buildMappings();
        SimpleValue baseAsset = (SimpleValue) configuration.getClassMapping(SystematicOptionLogicRow.class.getName())
                .getProperty("baseAsset").getValue();
        assertEquals(String.valueOf(Types.VARCHAR), baseAsset.getTypeParameters().getProperty(EnumType.TYPE));
    }
}
