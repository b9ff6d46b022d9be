/*
 * Holds one agent search result as text fields plus latitude and longitude doubles.
 */
package com.priterel.cubebox.item;

public class PartnerSearchItem {

    public String agent_id, agent_name, agent_address, agent_point, agent_recnt, agent_telno, agent_htelno, agent_image_path, agent_distance;
    public double agent_lat, agent_lng;
}
