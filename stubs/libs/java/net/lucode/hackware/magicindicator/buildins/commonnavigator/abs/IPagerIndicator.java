package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * Stand-in for MagicIndicator's IPagerIndicator: a view drawn over the titles, told where the
 * centre of the current position lies (in the title row's pixels).
 */
public interface IPagerIndicator {

    void onCenterChanged(float centerX);
}
