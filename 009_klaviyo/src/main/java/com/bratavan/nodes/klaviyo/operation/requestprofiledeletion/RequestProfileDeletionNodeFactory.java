/*
 * Declares a node that sends a profile deletion request as a POST to the data-privacy
 * deletion-jobs endpoint. The node's description, ports and behaviour all live in one static
 * DefaultNode definition, and the factory passes that definition to its superclass. Configure and
 * execute are delegated to HttpRequestNodeModel, which gets the actual request from
 * RequestProfileDeletionNodeParameters. The configuration object enters on the first port and
 * leaves unchanged on the last, so several such nodes can be chained one after another.
 */
package com.bratavan.nodes.klaviyo.operation.requestprofiledeletion;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class RequestProfileDeletionNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords repeat
     * the operation id and the HTTP method and path, so node search finds the node by any of them.
     */
    private static final DefaultNode NODE = DefaultNode //
        .create() //
        .name("Request Profile Deletion") //
        .icon("../../node.png") //
        .shortDescription("Request Profile Deletion") //
        .fullDescription(String.join("\n", //
            "			<p>Request a deletion for the profiles corresponding to one of the following identifiers: <tt>email</tt>, <tt>phone_number</tt>, or <tt>id</tt>. If multiple identifiers are provided, we will return an error.</p>", //
            "<p>All profiles that match the provided identifier will be deleted.</p>", //
            "<p>The deletion occurs asynchronously; however, once it has completed, the deleted profile will appear on the <a href=\"https://www.klaviyo.com/account/deleted\">Deleted Profiles page</a>.</p>", //
            "<p>For more information on the deletion process, please refer to our <a href=\"https://help.klaviyo.com/hc/en-us/articles/360004217631-How-to-Handle-GDPR-Requests#record-gdpr-and-ccpa%20%20-deletion-requests2\">Help Center docs on how to handle GDPR and CCPA deletion requests</a>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>", //
            "<p><b>Scopes:</b>", //
            "<tt>data-privacy:write</tt></p>", //
            "<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/request_profile_deletion.json\">OpenAPI Spec</a></p>", //
            "")) //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as "
                    + "passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(RequestProfileDeletionNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords(new String[] { "request_profile_deletion", "POST /api/data-privacy-deletion-jobs" });

    /** Constructor */
    public RequestProfileDeletionNodeFactory() {
        // Each new factory gets the same shared definition, so ports, model wiring and description
        // are not rebuilt per instance.
        super(NODE);
    }

}
