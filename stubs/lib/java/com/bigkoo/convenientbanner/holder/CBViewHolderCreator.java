// Stand-in for convenientbanner 2.0.x (not served): gives ConvenientBanner a new Holder for each
// page it makes.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
