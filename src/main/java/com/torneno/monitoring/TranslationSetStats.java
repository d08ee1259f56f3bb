/*
 * Carries system-wide translation set metrics as a single value object. Eight figures are fixed
 * through the constructor, while the per-application set average and the two referenced counts are
 * filled in afterwards through their setters. Readers take each figure from its getter, and
 * toString renders all eleven figures in one labelled line. The three setter-backed fields stay at
 * 0 or 0.0 until their setters run, so callers must set them before reading or printing whenever a
 * zero would mislead.
 */
package com.torneno.monitoring;

public class TranslationSetStats {
  private long totalNumberOfTranslationSets;
  /**
   * This field and the next hold the largest and smallest string counts over all sets, exactly as
   * the caller supplies them, since the constructor does no checking.
   */
  private long maxCountTranslationStrings;
  private long minCountTranslationStrings;
  private double avgNumberOfTranslationStringsPerTranslationSet;
  /**
   * The constructor does not take this field, so it stays 0.0 until
   * setAvgNumberOfTranslationSetsPerApplication runs.
   */
  private double avgNumberOfTranslationSetsPerApplication;
  /**
   * Locales are held as plain strings rather than Locale objects; a null value is kept as is and
   * prints as "null" in toString.
   */
  private String mostUsedPrimaryLocale;
  private String mostUsedSupportedLocale;
  private long totalNumberOfTranslationVariablesInSystem;
  private double avgNumberOfTranslationVariablesPerTranslationSet;
  /**
   * This field and the next are set only through their setters and default to 0, so a freshly
   * built instance reports no referenced strings or variables.
   */
  private long totalNumberOfReferencedTranslationStrings;
  private long totalNumberOfReferencedTranslationVariables;

  /**
   * Parameters follow field declaration order but skip the per-application average. Swapping two
   * adjacent long or double arguments still compiles, so keep the order exact when changing
   * callers.
   */
  public TranslationSetStats(long totalNumberOfTranslationSets,
                             long maxCountTranslationStrings,
                             long minCountTranslationStrings,
                             double avgNumberOfTranslationStringsPerTranslationSet,
                             String mostUsedPrimaryLocale,
                             String mostUsedSupportedLocale,
                             long totalNumberOfTranslationVariablesInSystem,
                             double avgNumberOfTranslationVariablesPerTranslationSet) {
    this.totalNumberOfTranslationSets = totalNumberOfTranslationSets;
    this.maxCountTranslationStrings = maxCountTranslationStrings;
    this.minCountTranslationStrings = minCountTranslationStrings;
    this.avgNumberOfTranslationStringsPerTranslationSet = avgNumberOfTranslationStringsPerTranslationSet;
    this.mostUsedPrimaryLocale = mostUsedPrimaryLocale;
    this.mostUsedSupportedLocale = mostUsedSupportedLocale;
    this.totalNumberOfTranslationVariablesInSystem = totalNumberOfTranslationVariablesInSystem;
    this.avgNumberOfTranslationVariablesPerTranslationSet = avgNumberOfTranslationVariablesPerTranslationSet;
  }

  public long getTotalNumberOfTranslationSets() {
    return totalNumberOfTranslationSets;
  }

  public long getMaxCountTranslationStrings() {
    return maxCountTranslationStrings;
  }

  public long getMinCountTranslationStrings() {
    return minCountTranslationStrings;
  }

  public double getAvgNumberOfTranslationStringsPerTranslationSet() {
    return avgNumberOfTranslationStringsPerTranslationSet;
  }

  public double getAvgNumberOfTranslationSetsPerApplication() {
    return avgNumberOfTranslationSetsPerApplication;
  }

  /**
   * This setter is the only way to populate the field; it may run at any time after construction
   * and overwrites any earlier value.
   */
  public void setAvgNumberOfTranslationSetsPerApplication(double avgNumberOfTranslationSetsPerApplication) {
    this.avgNumberOfTranslationSetsPerApplication = avgNumberOfTranslationSetsPerApplication;
  }

  public String getMostUsedPrimaryLocale() {
    return mostUsedPrimaryLocale;
  }

  public String getMostUsedSupportedLocale() {
    return mostUsedSupportedLocale;
  }

  public long getTotalNumberOfTranslationVariablesInSystem() { return totalNumberOfTranslationVariablesInSystem; }

  public double getAvgNumberOfTranslationVariablesPerTranslationSet() { return avgNumberOfTranslationVariablesPerTranslationSet; }

  public long getTotalNumberOfReferencedTranslationStrings() {
    return totalNumberOfReferencedTranslationStrings;
  }

  public long getTotalNumberOfReferencedTranslationVariables() {
    return totalNumberOfReferencedTranslationVariables;
  }

  /**
   * Like the referenced-variables setter below, this overwrites the count outright rather than
   * adding to it.
   */
  public void setTotalNumberOfReferencedTranslationStrings(long totalNumberOfReferencedTranslationStrings) {
    this.totalNumberOfReferencedTranslationStrings = totalNumberOfReferencedTranslationStrings;
  }

  public void setTotalNumberOfReferencedTranslationVariables(long totalNumberOfReferencedTranslationVariables) {
    this.totalNumberOfReferencedTranslationVariables = totalNumberOfReferencedTranslationVariables;
  }

  @Override
  public String toString() {
    // Concatenates every field in declaration order with a readable label. Doubles print in Java's
    // default form, so an average of 2 appears as 2.0, and an unset referenced count appears as 0.
    return "TranslationSetStats [Total Number Of Translation Sets In The System =" + totalNumberOfTranslationSets + ", " +
            "Maximum Number Of Translation Strings For Any Translation Set In The System =" + maxCountTranslationStrings + ", " +
            "Minimum Number Of Translation Strings For Any Translation Set In The System =" + minCountTranslationStrings + ", " +
            "Average Number Of Translation Strings Per Translation Set =" + avgNumberOfTranslationStringsPerTranslationSet + ", " +
            "Average Number Of Translation Sets Per Application =" + avgNumberOfTranslationSetsPerApplication + ", " +
            "Most Used Primary Locale For The Translation Set =" + mostUsedPrimaryLocale + ", " +
            "Most Used Supported Locale For The Translation Set =" + mostUsedSupportedLocale + ", " +
            "Total Number of Translation Variables In The System =" + totalNumberOfTranslationVariablesInSystem + ", " +
            "Average Number of Translation Variables Per Translation Set =" + avgNumberOfTranslationVariablesPerTranslationSet + ", " +
            "Total Number Of Referenced Translation Strings In The System =" + totalNumberOfReferencedTranslationStrings + ", " +
            "Total Number Of Referenced Translation Variables In The System =" + totalNumberOfReferencedTranslationVariables + "]";
  }
}
