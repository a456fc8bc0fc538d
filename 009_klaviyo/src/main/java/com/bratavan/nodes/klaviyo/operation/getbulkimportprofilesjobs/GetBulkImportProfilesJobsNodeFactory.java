/*
 * Declares the KNIME node for the endpoint that lists bulk profile import jobs (GET
 * /api/profile-bulk-import-jobs). The static node definition sets the dialog text, keywords and
 * three ports: a configuration input, a result table and a passthrough of the same configuration
 * type. Configure and execute go to the shared HttpRequestNodeModel handlers. Those handlers work
 * from the request described by GetBulkImportProfilesJobsNodeParameters, which is named as the
 * parameters class.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkimportprofilesjobs;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the factory for the "Get Bulk Import Profiles Jobs" node.
 */
public final class GetBulkImportProfilesJobsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The parameters class
     * named in the model section supplies the dialog, the persisted settings and the request that
     * the shared configure and execute handlers run.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Bulk Import Profiles Jobs") //
        .icon("../../node.png") //
        .shortDescription("Get Bulk Import Profiles Jobs") //
        .fullDescription("""
                \t\t\t<p>Get all bulk profile import jobs.</p>
                <p>Returns a maximum of 100 jobs per request.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
                <p><b>Scopes:</b>
                <tt>lists:read</tt>
                <tt>profiles:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_import_profiles_jobs.json">OpenAPI Spec</a></p>
                """) //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input",
                "Configuration data.",
                ConfigPortObject.TYPE) //
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE) //
        ) //
        .model(model -> model //
            .parametersClass(GetBulkImportProfilesJobsNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute) //
        ) //
        .nodeType(NodeFactory.NodeType.Other)
        .keywords(new String[] {"get_bulk_import_profiles_jobs", "GET /api/profile-bulk-import-jobs"});

    /**
     * Constructor for the node factory.
     */
    public GetBulkImportProfilesJobsNodeFactory() {
        // Passes the shared static definition to the framework base class.
        super(NODE);
    }
}
