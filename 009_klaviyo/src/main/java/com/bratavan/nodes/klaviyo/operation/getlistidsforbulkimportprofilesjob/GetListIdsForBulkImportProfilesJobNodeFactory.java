/*
 * Registers a KNIME node that reads the list relationship of one bulk profile import job, meaning
 * the identifiers of the lists linked to it. A single static definition sets the node's name, help
 * text, ports, parameter class and keywords, and the constructor passes it to the framework.
 * Configuration data comes in and is passed through unchanged on a second output beside the result
 * table. Configuration and execution are delegated to the shared HTTP request model, driven by the
 * request settings of the matching parameters class.
 */
package com.bratavan.nodes.klaviyo.operation.getlistidsforbulkimportprofilesjob;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * <code>NodeFactory</code> for the "GetListIdsForBulkImportProfilesJob" Node.
 * Get List Ids for Bulk Import Profiles Job
 *
 */
public final class GetListIdsForBulkImportProfilesJobNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load and reused by every factory instance. The keywords hold the
     * operation identifier and the method with its relationships path, so a search for either
     * finds the node.
     */
    private static final DefaultNode NODE = DefaultNode //
        .create() //
        .name("Get List Ids for Bulk Import Profiles Job") //
        .icon("../../node.png") //
        .shortDescription("Get List IDs for Bulk Import Profiles Job") //
        .fullDescription("""
            			<p>Get list relationship for the bulk profile import job with the given ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
            <p><b>Scopes:</b>
            <tt>lists:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_list_ids_for_bulk_import_profiles_job.json">OpenAPI Spec</a></p>
            """) //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", //
                "Configuration data.", //
                ConfigPortObject.TYPE) //
            .addOutputTable("Result", //
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", //
                "Configuration data (this is the same as the input port; it is provided as passthrough "
                    + "for sequentially chaining nodes to declutter your workflow connections).", //
                ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(GetListIdsForBulkImportProfilesJobNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("get_list_ids_for_bulk_import_profiles_job", //
            "GET /api/profile-bulk-import-jobs/{id}/relationships/lists");

    /**
     * Public no-argument constructor that only hands over the shared definition.
     */
    public GetListIdsForBulkImportProfilesJobNodeFactory() {
        super(NODE);
    }

}
