/*
 * Adds a job title and a company to every field of Education, so an experience entry also carries
 * the school, degree, description and date fields.
 */
package com.fendato.whoreact.model;

import java.io.Serializable;

public class Experience extends Education implements Serializable {
    private String Title="";
    private String Company="";

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getCompany() {
        return Company;
    }

    public void setCompany(String company) {
        Company = company;
    }
}
