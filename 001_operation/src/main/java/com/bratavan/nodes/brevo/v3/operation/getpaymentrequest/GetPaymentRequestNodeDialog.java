/*
 * Builds the configuration tab for a node that fetches one payment request, with a text field for
 * the id and a combo box of response formats. The dialog keeps its own settings object as a
 * staging area. loadSettingsFrom reads stored settings into that object and then copies its values
 * into the fields. saveSettingsTo copies the field values back, validates them, and only then
 * writes them out. The combo box entries are the mapper objects from the settings class, and only
 * the chosen mapper's identifier string is stored.
 */
package com.bratavan.nodes.brevo.v3.operation.getpaymentrequest;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "GetPaymentRequest" node.
 *
 */
class GetPaymentRequestNodeDialog extends NodeDialogPane {

    //
    // PROPERTIES
    //

    private final GetPaymentRequestNodeSettings nodeSettings;

    //
    // COMPONENTS
    //

    private JTextField id;

    /**
     * Holds ResponseMapper objects rather than strings, so restoring a selection needs the mapper
     * object that getResponseMapper looks up from the stored identifier.
     */
    private JComboBox<ResponseMapper> resultFormat;

    //
    // CONSTRUCTOR
    //

    /**
     * New dialog pane for configuring the node. The dialog created here will show up when double clicking on a
     * node in KNIME Analytics Platform.
     */
    GetPaymentRequestNodeDialog() {
        // This is the dialog's own instance, separate from the model's, so values reach the model
        // only through the saved node settings.
        nodeSettings = new GetPaymentRequestNodeSettings();

        // createOptionsPanel assigns the id and resultFormat fields, so it must run here before
        // any load or save reads them.
        addTab("Options", createOptionsPanel());
    }

    ///
    //// INIT
    ///

    private Component createOptionsPanel() {
        // Each row has three columns: a right-aligned label, an empty spacer label, and an input
        // that takes all extra width because its weightx is 1.
        var options = new JPanel(new GridBagLayout());
        options.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        var gbc = new GridBagConstraints();
        gbc.insets = new java.awt.Insets(2, 2, 2, 2);

        // ID
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        var idLabel = new LabelButton("Id:");
        options.add(idLabel, gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 so that the input lands in column 2, in line with the
        // other row.
        options.add(new JLabel(""), gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        id = new JTextField(30);
        options.add(id, gbc);

        // RESULT FORMAT
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        options.add(new LabelButton("Result Format:"), gbc);

        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        options.add(new JLabel(""), gbc);

        gbc.gridx++;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The settings array is passed directly, so the list always matches MAPPERS, and with its
        // single entry that mapper is preselected.
        resultFormat = new JComboBox<>(GetPaymentRequestNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        options.add(resultFormat, gbc);

        // The row counter moves past the last row, but nothing more is added.
        gbc.gridy++;

        return options;
    }

    //
    // UPDATE COMPONENT STATES
    //

    private void updateComponents() {
        // update your components based on the settings!
    }

    ///
    /// PROTECTED
    ///

    /**
     * Extract the settings from the components and validate them. Validation failures should throw a {@link
     * InvalidSettingsException} with a user readable error message.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id(id.getText());
        // The selected item is cast to the mapper type, and only its identifier string goes into
        // the settings.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so an empty id makes the dialog raise
        // InvalidSettingsException and nothing is saved.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        id.setText(nodeSettings.id());
        // The stored identifier is resolved to a mapper object; if it matches no entry in MAPPERS,
        // orElseThrow raises NoSuchElementException.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
