/*
 * A single getter; each implementing screen returns its own name.
 */
package unnamed;

/**
 * A screen that names itself for analytics events.
 */
public interface PageNameProvider {
    String getPageName();
}
