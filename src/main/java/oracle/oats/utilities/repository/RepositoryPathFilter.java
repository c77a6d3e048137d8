/*
 * Decides, for each RepositoryPath offered, whether it is accepted.
 */
package oracle.oats.utilities.repository;

public interface RepositoryPathFilter {
	boolean accept(RepositoryPath entry);

}
