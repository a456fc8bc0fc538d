/*
 * Registers a KNIME node that sends a GET request for a single bulk profile import job. It takes
 * one configuration input, passes it unchanged to a configuration output, and writes a result
 * table. The description, ports and keywords are fixed once in a static definition. Configuration
 * and execution go to the shared HttpRequestNodeModel handlers, which work from the settings in
 * GetBulkImportProfilesJobNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkimportprofilesjob;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for *Get Bulk Import Profiles Job* (get_bulk_import_profiles_job). Get a bulk profile
 * import job with the given job ID.
 */
public final class GetBulkImportProfilesJobNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance; the parameters class
     * named here supplies the request that the shared configure and execute handlers run.
     */
    private static final DefaultNode NODE =
        DefaultNode.create() //
            .name("Get Bulk Import Profiles Job") //
            .icon("../../node.png") //
            .shortDescription("Get Bulk Import Profiles Job") //
            .fullDescription("""
                			<p>Get a bulk profile import job with the given job ID.<br/><br/>\
                <i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
                <p><b>Scopes:</b>
                <tt>lists:read</tt>
                <tt>profiles:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_import_profiles_job.json">OpenAPI Spec</a></p>
                """) //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE)) //
            .model(model -> model //
                .parametersClass(GetBulkImportProfilesJobNodeParameters.class) //
                .configure(HttpRequestNodeModel::configure) //
                .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("get_bulk_import_profiles_job", "GET /api/profile-bulk-import-jobs/{job_id}");

    /**
     * Hands the shared static definition to the superclass, so every instance describes the same
     * node.
     */
    public GetBulkImportProfilesJobNodeFactory() {
        super(NODE);
    }
}
