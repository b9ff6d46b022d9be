/*
 * Holds one agent's identity and contact text, coordinates as doubles, up to six image paths and
 * three notices.
 */
package com.priterel.cubebox.item;

/**
 * Partner detail.
 */
public class PartnerDetailItem {
    public String agent_id, agent_name, agent_address, agent_point, agent_recnt, agent_telno, agent_htelno;
    public double agent_lat, agent_lng;
    /**
     * agent_image_0 stays null until set, unlike images 1 to 5, which start empty.
     */
    public String agent_image_0;
    public String agent_image_1 = "";
    public String agent_image_2 = "";
    public String agent_image_3 = "";
    public String agent_image_4 = "";
    public String agent_image_5 = "";
    public String agent_notice1, agent_notice2, agent_notice3;
}
