package com.dalredex.lib.engine;

import com.dalredex.lib.model.BookedTeeTime;
import com.dalredex.lib.model.CreditCard;
import com.dalredex.lib.model.Customer;
import com.dalredex.lib.model.Facility;
import com.dalredex.lib.model.FacilitySuggestion;
import com.dalredex.lib.model.HeldTeeTime;
import com.dalredex.lib.model.HistoricalReservation;
import com.dalredex.lib.model.Invoice;
import com.dalredex.lib.model.SearchCriteria;
import com.dalredex.lib.model.SelectedTeeTime;
import com.dalredex.lib.model.TeeTimeList;

import java.util.List;

/**
 * Defines the root interface for the {@code API}'s service client. A service
 * client is responsible for performing remote {@code REST/JSON} calls to
 * remote services.
 *
 * @see GolfEngine
 */
public interface GolfServiceClient {
    /**
     * Returns a list of {@code FacilitySuggestion}s that match the specified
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
     * Authenticates a customer by using the specified credentials.
     * @param username the {@code email} for the customer
     * @param password the plain text password for the customer
     * @return the {@code String} returned for the authenticated customer
     */
    String authenticateCustomer(String username, String password);
    /**
     * Initiates a forgot password process for the customer with the specified
     * {@code emailAddress}.
     * @param emailAddress the email address for the customer to initiate the
     *         forgot password process for
     */
    void forgotPassword(String emailAddress);
    /**
     * Gets a {@code Customer} for the specified {@code emailAddress}.
     * @param emailAddress the email address of the customer to obtain
     * @param customerToken the auth token of the signed-in customer
     * @return a {@code Customer} matching the specified {@code emailAddress}
     */
    Customer findCustomerByEmail(String emailAddress, String customerToken);
    /**
     * Creates a customer account based on the specified customer.
     * @param customer the {@code Customer} from which a customer account
     *          should be created
     */
    void createCustomer(Customer customer);
    /**
     * Returns an invoice for the specified selected tee time and customer.
     * @param customer the customer to apply to the invoice
     * @param selectedTeeTime the {@link SelectedTeeTime} from which the invoice should be constructed.
     * @param playerCount the number of players for the selected tee time
     * @return an {@link Invoice} as it would be displayed to the customer
     */
    Invoice getInvoiceForCustomer(Customer customer , SelectedTeeTime selectedTeeTime, int playerCount);
    /**
     * Returns an invoice for the specified selected tee time.
     * @param selectedTeeTime the {@link SelectedTeeTime} from which the invoice should be constructed.
     * @param playerCount the number of players for the selected tee time
     * @return an {@link Invoice} as it would be displayed to the customer
     */
    Invoice getInvoiceForSelectedTeeTime(SelectedTeeTime selectedTeeTime, int playerCount);
    /**
     * Books the specified held tee time for the customer.
     * @param heldTeeTime the {@code HeldTeeTime} for booking
     * @param customer the customer associated with the booking
     * @param creditCard the {@code CreditCard} to associate with the payment for
     *         booking the tee time.
     * @return a {@link BookedTeeTime} with the booking details
     */
    BookedTeeTime bookTeeTime(HeldTeeTime heldTeeTime, Customer customer, CreditCard creditCard);
    /**
     * Lists the historical reservations for the specified customer.
     * @param customer the customer whose historical reservations are to be
     *         listed.
     * @return a list of the historical reservations for the specified
     *         customer.
     */
    List<HistoricalReservation> listReservationHistory(Customer customer);
}
