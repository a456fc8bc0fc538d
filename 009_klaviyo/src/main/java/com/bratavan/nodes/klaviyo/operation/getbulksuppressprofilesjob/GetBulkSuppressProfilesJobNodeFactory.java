/*
 * Builds the KNIME node definition for the request that fetches one bulk suppress profiles job.
 * The node takes a configuration port as input and produces a result table plus the same
 * configuration as a passthrough output. Settings come from
 * GetBulkSuppressProfilesJobNodeParameters. Both configure and execute are delegated to the shared
 * HttpRequestNodeModel, so this file only declares the node's metadata, ports and keywords.
 */
package com.bratavan.nodes.klaviyo.operation.getbulksuppressprofilesjob;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetBulkSuppressProfilesJobNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords hold the
     * operation id and the HTTP method with path, so node search finds the node by either one.
     */
    private static final DefaultNode NODE =
        DefaultNode.create() //
            .name("Get Bulk Suppress Profiles Job") //
            .icon("../../node.png") //
            .shortDescription("Get Bulk Suppress Profiles Job") //
            .fullDescription("\t\t\t<p>Get the bulk suppress profiles job with the given job ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>\n<p><b>Scopes:</b>\n<tt>subscriptions:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_suppress_profiles_job.json\">OpenAPI Spec</a></p>\n") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
            .model(model -> model //
                .parametersClass(GetBulkSuppressProfilesJobNodeParameters.class) //
                .configure(HttpRequestNodeModel::configure) //
                .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("get_bulk_suppress_profiles_job", "GET /api/profile-suppression-bulk-create-jobs/{job_id}");

    public GetBulkSuppressProfilesJobNodeFactory() {
        // Hands the shared static definition to DefaultNodeFactory; the constructor adds no state
        // of its own.
        super(NODE);
    }

}
