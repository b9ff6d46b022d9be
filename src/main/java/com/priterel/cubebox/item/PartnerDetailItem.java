package com.priterel.cubebox.item;

/**
 * Partner detail; agent_image_0 starts null while images 1 to 5 start empty.
 */
public class PartnerDetailItem {
    public String agent_id, agent_name, agent_address, agent_point, agent_recnt, agent_telno, agent_htelno;
    public double agent_lat, agent_lng;
    public String agent_image_0;
    public String agent_image_1 = "";
    public String agent_image_2 = "";
    public String agent_image_3 = "";
    public String agent_image_4 = "";
    public String agent_image_5 = "";
    /**
     * The notice fields have no default and start null.
     */
    public String agent_notice1, agent_notice2, agent_notice3;
}
