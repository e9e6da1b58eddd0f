/*
 * Checks which verdict AddressManager.validate gives for various address fields. It also checks
 * that a stored address comes back as the default from another getInstance call, and reads as null
 * after clearDefaultAddress.
 */
package com.TelraLin.common.address;

import com.TelraLin.model.AddressData;
import com.TelraLin.model.AddressType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AddressManagerTest {

    /**
     * Builds an address with a fixed city and state, type BOTH and an empty landmark. Only
     * pincode, name, street, phone and email vary, and the manager's verdict is returned.
     */
    private static AddressValidation check(String pincode, String name, String street, String phone, String email) {
        AddressData address = new AddressData(pincode, "Delhi", "Delhi", name, street, phone, AddressType.BOTH, email, "");
        return AddressManager.getInstance(RuntimeEnvironment.getApplication()).validate(address);
    }

    @Test
    public void validatesTheFieldsByWhatTheyHold() {
        // The first case passes with an empty email. Each later case changes one field from it: an
        // empty name, a five-digit pincode, a five-digit mobile, and an email with nothing after
        // "@".
        assertEquals(AddressValidation.ALL_GOOD, check("110017", "Ravi", "12 Park Street", "9876543210", ""));
        assertEquals(AddressValidation.HAS_NULL_FIELDS, check("110017", "", "12 Park Street", "9876543210", ""));
        assertEquals(AddressValidation.INVALID_PINCODE, check("11001", "Ravi", "12 Park Street", "9876543210", ""));
        assertEquals(AddressValidation.MOBILE_NOT_TEN, check("110017", "Ravi", "12 Park Street", "98765", ""));
        assertEquals(AddressValidation.INVALID_EMAIL, check("110017", "Ravi", "12 Park Street", "9876543210", "ravi@"));
    }

    @Test
    public void keepsTheDefaultAddressAcrossCalls() {
        AddressManager manager = AddressManager.getInstance(RuntimeEnvironment.getApplication());
        AddressData address = new AddressData("110017", "Delhi", "Delhi", "Ravi", "12 Park Street", "9876543210", AddressType.BOTH, "", "Gate 2");
        address.setLabel("Home");
        manager.storeAddress(address);
        // The address is read back through a second getInstance call rather than the stored-to
        // reference. The landmark check shows the optional field is kept too.
        AddressData read = AddressManager.getInstance(RuntimeEnvironment.getApplication()).getDefaultAddress();
        assertEquals("110017", read.getPincode());
        assertEquals("Ravi", read.getName());
        assertEquals("Gate 2", read.getLandmark());
        manager.clearDefaultAddress();
        // Once cleared, there is no default address and null is returned.
        assertEquals(null, manager.getDefaultAddress());
    }
}
