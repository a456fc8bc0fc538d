/*
 * Defines the Get Accounts node as one description, built once into a static field and passed to
 * the KNIME factory superclass. The node takes a configuration port object, emits a result table,
 * and hands the same configuration type back out so nodes can be chained. Both configure and
 * execute are routed to the shared HttpRequestNodeModel handlers, and the
 * GetAccountsNodeParameters class is given to them as the source of the request settings.
 */
package com.bratavan.nodes.klaviyo.operation.getaccounts;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetAccountsNodeFactory extends DefaultNodeFactory {

    /**
     * Built during class initialisation, so every factory instance shares this one description;
     * the keywords carry both the operation id and the HTTP method with its path, so a search for
     * either finds the node.
     */
    private static final DefaultNode NODE =
            DefaultNode
            .create()
            .name("Get Accounts")
            .icon("../../node.png")
            .shortDescription("Get Accounts")
            .fullDescription("""
                            \t\t\t<p>Retrieve the account(s) associated with a given private API key. This will return 1 account object within the array.</p>
                            <p>You can use this to retrieve account-specific data (contact information, timezone, currency, Public API key, etc.) or test if a Private API Key belongs to the correct account prior to performing subsequent actions with the API.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>15/m</tt></p>
                            <p><b>Scopes:</b>
                            <tt>accounts:read</tt></p>
                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_accounts.json">OpenAPI Spec</a></p>
                            """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(GetAccountsNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("get_accounts", "GET /api/accounts");

    public GetAccountsNodeFactory() {
        // Nothing is configured per instance; the constructor only hands over the shared
        // description.
        super(NODE);
    }
}
