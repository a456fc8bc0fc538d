/*
 * Declares the node that sends a GET for the profile relationships of one bulk profile import job
 * and registers it with the KNIME node framework. The static definition fixes three ports: a
 * configuration input, a result table, and an output that passes the same configuration through.
 * Configure and execute go to the shared HttpRequestNodeModel, which takes its request from the
 * parameters class. The keywords carry the operation id and the method with its path, so node
 * search finds the node by either.
 */
package com.bratavan.nodes.klaviyo.operation.getprofileidsforbulkimportprofilesjob;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for Get Profile Ids for Bulk Import Profiles Job node.
 */
public final class GetProfileIdsForBulkImportProfilesJobNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance, so all nodes created
     * from this factory describe themselves identically; the description strings are HTML markup.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Profile Ids for Bulk Import Profiles Job")
        .icon("../../node.png")
        .shortDescription("Get Profile IDs for Bulk Import Profiles Job")
        .fullDescription("""
                \t\t\t<p>Get profile relationships for the bulk profile import job with the given ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
                <p><b>Scopes:</b>
                <tt>profiles:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_profile_ids_for_bulk_import_profiles_job.json">OpenAPI Spec</a></p>
                """)
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for"
                    + " sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        ).model(model -> model
            .parametersClass(GetProfileIdsForBulkImportProfilesJobNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        ).nodeType(NodeFactory.NodeType.Other)
        .keywords("get_profile_ids_for_bulk_import_profiles_job", "GET /api/profile-bulk-import-jobs/{id}/relationships/profiles");

    /**
     * Passes the shared definition to DefaultNodeFactory.
     */
    public GetProfileIdsForBulkImportProfilesJobNodeFactory() {
        super(NODE);
    }
}
