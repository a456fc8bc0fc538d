/*
 * Defines a KNIME node that fetches one bulk unsuppress profiles job by its job ID. It takes a
 * configuration input and returns a result table plus the same configuration unchanged on its
 * output port. Configure and execute go through the shared HttpRequestNodeModel, which receives
 * GetBulkUnsuppressProfilesJobNodeParameters and builds the actual request from it.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkunsuppressprofilesjob;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetBulkUnsuppressProfilesJobNodeFactory extends DefaultNodeFactory {

    /**
     * The definition is built once in a static field and shared by every factory instance. Ports
     * are declared in order: configuration in, then the result table, then the configuration
     * passthrough.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Bulk Unsuppress Profiles Job")
            .icon("../../node.png")
            .shortDescription("Get Bulk Unsuppress Profiles Job")
            .fullDescription("\t\t\t<p>Get the bulk unsuppress profiles job with the given job ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>\n<p><b>Scopes:</b>\n<tt>subscriptions:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_unsuppress_profiles_job.json\">OpenAPI Spec</a></p>\n")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort(
                            "Configuration Input",
                            "Configuration data.",
                            ConfigPortObject.TYPE)
                    .addOutputTable(
                            "Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort(
                            "Configuration Output",
                            """
					Configuration data (this is the same as the input port; \
					it is provided as passthrough for sequentially chaining \
					nodes to declutter your workflow connections).""",
                            ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(GetBulkUnsuppressProfilesJobNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[] {
                "get_bulk_unsuppress_profiles_job", "GET /api/profile-suppression-bulk-delete-jobs/{job_id}"
            });

    /**
     * Hands the shared static definition to DefaultNodeFactory, so the constructor needs no
     * arguments and does no work of its own.
     */
    public GetBulkUnsuppressProfilesJobNodeFactory() {
        super(NODE);
    }
}
