package com.dalredex.lib.engine;

import com.dalredex.lib.model.BookedTeeTime;
import com.dalredex.lib.model.Credentials;
import com.dalredex.lib.model.CreditCard;
import com.dalredex.lib.model.Customer;
import com.dalredex.lib.model.Facility;
import com.dalredex.lib.model.FacilitySuggestion;
import com.dalredex.lib.model.HeldTeeTime;
import com.dalredex.lib.model.HistoricalReservation;
import com.dalredex.lib.model.Invoice;
import com.dalredex.lib.model.RateTag;
import com.dalredex.lib.model.SearchCriteria;
import com.dalredex.lib.model.SelectedTeeTime;
import com.dalredex.lib.model.TeeTimeList;

import java.util.List;

/**
 * Defines the interface for the core engine of the DalreDex {@code API}. The
 * engine gives the {@code API} developer an interface to interact with the
 * DalreDex online services as though they were local objects, hiding the
 * network and serialization details.
 */
public interface GolfEngine {
    /**
     * Performs all initialization required to prepare the engine for
     * execution.
     */
    void init();
    /**
     * Resets the state held by the engine.
     */
    void reset();
    /**
     * Returns a list of {@link FacilitySuggestion}s that match the specified
     * query string. This method behaves similar to an autocomplete search.
     * @param searchString the first characters of a facility or
     *         location name
     * @param maxMatches the maximum number of matches to return
     * @return a list of possible matching facilities
     */
    List<FacilitySuggestion> findFacilitySuggestions(String searchString,
            int maxMatches);
    /**
     * Finds the facility identified by the specified {@code facilityId}.
     * @param facilityId the unique identifier of the facility to find
     * @return the facility associated with the specified ID
     */
    Facility findFacilityById(long facilityId);
    /**
     * Searches for available tee times using the specified search criteria.
     * @param criteria the criteria to use to search for tee times
     * @return the tee times that matched the specified criteria
     */
    TeeTimeList searchTeeTimes(SearchCriteria criteria);
    /**
     * Returns the rate tag associated with the specified {@code code}.
     * @param code the rate tag code to obtain a rate tag for
     * @return the rate tag for the specified code
     */
    RateTag findRateTagById(String code);
    /**
     * Returns the list of known rate tags.
     * @return the list of known rate tags.
     */
    List<RateTag> listRateTags();
    /**
     * Returns an invoice for the given {@code SelectedTeeTime}.
     * @param selectedTeeTime the {@code SelectedTeeTime} to create an
     *         invoice for
     * @param playerCount the number of players to apply to the reservation
     * @return an {@link Invoice} for the selected tee time
     */
    Invoice getInvoiceForSelectedTeeTime(SelectedTeeTime selectedTeeTime,
            int playerCount);
    /**
     * Logs in a customer with the specified {@code credentials}.
     * @param credentials the credentials for signing into the DalreDex
     *         online services
     * @param keepSignedIn whether the customer remains signed in
     * @return the customer that is logged in
     */
    Customer loginCustomer(Credentials credentials, boolean keepSignedIn);
    /**
     * Creates a new customer based on the specified values.
     * @param customer a {@code Customer} with all the new customer values
     */
    void createCustomer(Customer customer);
    /**
     * Logs out of the customer session that was established by calling
     * {@link #loginCustomer(Credentials, boolean)}.
     */
    void logoutCustomer();
    /**
     * Initiates a forgot password process for the customer with the specified
     * {@code emailAddress}.
     * @param emailAddress the email address for the customer to initiate the
     *         forgot password process for
     */
    void forgotPassword(String emailAddress);
    /**
     * Books the specified {@code HeldTeeTime}.
     * @param heldTeeTime {@code HeldTeeTime} to book
     * @param paymentMethod the payment method to use for booking.
     * @return a {@code BookedTeeTime} that contains a reservation
     */
    BookedTeeTime bookTeeTime(HeldTeeTime heldTeeTime,
            CreditCard paymentMethod);
    /**
     * Loads the history of reservations for the authenticated customer.
     * @return a list of the historical reservations
     */
    List<HistoricalReservation> listReservationHistory();
    /**
     * Returns the currently authenticated {@code Customer}.
     * @return the currently authenticated {@code Customer}
     */
    Customer getAuthenticatedCustomer();
    /**
     * Indicates if credentials for authenticating a customer are stored
     * locally.
     * @return {@code true} if credentials for authenticating a customer are
     *         stored, or {@code false} if not
     */
    boolean hasStoredCustomerCredentials();
    /**
     * Attempts to login any previously logged in customer based on stored
     * credentials.
     * @return the logged in customer
     */
    Customer autoLoginCustomer();
    /**
     * Refreshes the currently authenticated customer.
     */
    void refreshAuthenticatedCustomer();
    /**
     * Returns an invoice for the given {@code SelectedTeeTime} that applies
     * to the customer.
     * @param selectedTeeTime the {@code SelectedTeeTime} to create an
     *         invoice for
     * @param playerCount the number of players to apply to the reservation
     * @return an {@link Invoice} for the selected tee time
     */
    Invoice getInvoiceForCustomer(SelectedTeeTime selectedTeeTime,
            int playerCount);
}
