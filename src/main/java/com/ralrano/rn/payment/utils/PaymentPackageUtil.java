package com.ralrano.rn.payment.utils;

import com.facebook.react.ReactPackage;

import java.util.ArrayList;
import java.util.List;

public class PaymentPackageUtil {
    /** The third-party packages the cashier page's scripts use; the tree ships none for it. */
    public static List<ReactPackage> getAllThirdPackages() {
        return new ArrayList<>();
    }
}
