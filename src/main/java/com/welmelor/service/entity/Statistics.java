/*
 * Data holder for day and month figures plus a nested pair of user counts. Money amounts are
 * doubles and counts are ints. Each value is set and read through plain accessors, with no
 * computation or checks. The nested UserStatisticsBean is reached through a reference that stays
 * null until setUserStatistics is called.
 */
package com.welmelor.service.entity;

public class Statistics {
    /**
     * Money fields use double, so sums can carry binary rounding error; format or round them
     * before display or comparison.
     */
    private double todayTotalMoney;
    private double todayValidMoney;
    /**
     * Counts are primitive ints that default to 0, so a value that was never set reads as zero
     * rather than as missing.
     */
    private int todayValidUsers;
    private int todayValidTotalSum;
    private double monthTotalMoney;
    private int monthValidUsers;
    private double monthValidProfit;

    /**
     * The wholesale figures sit beside the day and month totals and are held separately; nothing
     * here relates one to another.
     */
    private double monthWholesaleProfit;
    private double todayWholesaleMoney;
    private double monthWholesaleMoney;

    /**
     * Null until setUserStatistics is called, unlike the primitive fields, so readers must check
     * it before asking for the user counts.
     */
    private UserStatisticsBean userStatistics;

    public int getTodayValidUsers() {
        return todayValidUsers;
    }

    public void setTodayValidUsers(int todayValidUsers) {
        this.todayValidUsers = todayValidUsers;
    }

    public int getMonthValidUsers() {
        return monthValidUsers;
    }

    public void setMonthValidUsers(int monthValidUsers) {
        this.monthValidUsers = monthValidUsers;
    }

    public double getMonthValidProfit() {
        return monthValidProfit;
    }

    public void setMonthValidProfit(double monthValidProfit) {
        this.monthValidProfit = monthValidProfit;
    }

    public double getMonthWholesaleProfit() {
        return monthWholesaleProfit;
    }

    public void setMonthWholesaleProfit(double monthWholesaleProfit) {
        this.monthWholesaleProfit = monthWholesaleProfit;
    }

    public double getTodayWholesaleMoney() {
        return todayWholesaleMoney;
    }

    public void setTodayWholesaleMoney(double todayWholesaleMoney) {
        this.todayWholesaleMoney = todayWholesaleMoney;
    }

    public double getMonthWholesaleMoney() {
        return monthWholesaleMoney;
    }

    public void setMonthWholesaleMoney(double monthWholesaleMoney) {
        this.monthWholesaleMoney = monthWholesaleMoney;
    }

    public UserStatisticsBean getUserStatistics() {
        return userStatistics;
    }

    public void setUserStatistics(UserStatisticsBean userStatistics) {
        this.userStatistics = userStatistics;
    }

    public double getTodayTotalMoney() {
        return todayTotalMoney;
    }

    public void setTodayTotalMoney(double todayTotalMoney) {
        this.todayTotalMoney = todayTotalMoney;
    }

    public double getTodayValidMoney() {
        return todayValidMoney;
    }

    public void setTodayValidMoney(double todayValidMoney) {
        this.todayValidMoney = todayValidMoney;
    }

    public int getTodayValidTotalSum() {
        return todayValidTotalSum;
    }

    public void setTodayValidTotalSum(int todayValidTotalSum) {
        this.todayValidTotalSum = todayValidTotalSum;
    }

    public double getMonthTotalMoney() {
        return monthTotalMoney;
    }

    public void setMonthTotalMoney(double monthTotalMoney) {
        this.monthTotalMoney = monthTotalMoney;
    }

    /**
     * Static nested class, so it can be built and filled without a Statistics instance and then
     * attached through setUserStatistics.
     */
    public static class UserStatisticsBean {
        private int newUsersToday;
        private int userTotal;

        public int getNewUsersToday() {
            return newUsersToday;
        }

        public void setNewUsersToday(int newUsersToday) {
            this.newUsersToday = newUsersToday;
        }

        public int getUserTotal() {
            return userTotal;
        }

        public void setUserTotal(int userTotal) {
            this.userTotal = userTotal;
        }
    }
}
