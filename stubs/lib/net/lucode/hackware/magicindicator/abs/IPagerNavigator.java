// Stand-in for the MagicIndicator library (no registry here serves it): the navigator that a
// MagicIndicator shows and passes the pager's page changes on to.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
