/*
 * Builds a single-tab Swing dialog with a text field for the log identifier and a combo box of
 * response mappers, and moves values between these widgets and a settings object. Loading copies
 * stored NodeSettings into that object and then into the widgets. Saving copies the widgets back
 * into the object, validates it, and only then writes it out. An empty identifier therefore stops
 * the save with an InvalidSettingsException.
 */
package com.bratavan.nodes.brevo.v3.operation.deletesmtplogidentifier;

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

class DeleteSmtpLogIdentifierNodeDialog extends NodeDialogPane {

    /**
     * Staging object between the widgets and NodeSettings, reused for every load and save instead
     * of being created each time.
     */
    private final DeleteSmtpLogIdentifierNodeSettings nodeSettings = new DeleteSmtpLogIdentifierNodeSettings();

    private JTextField identifier;

    private JComboBox<ResponseMapper> resultFormat;

    DeleteSmtpLogIdentifierNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row puts a LabelButton in column 0 anchored east, an empty JLabel spacer in column 1,
     * and the input in column 2. Only the input has weightx 1.0, so it alone widens when the
     * dialog is resized.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton identifierLabel = new LabelButton("Identifier:");
        panel.add(identifierLabel, c);

        ++c.gridx;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        ++c.gridx;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        identifier = new JTextField(30);
        panel.add(identifier, c);

        ++c.gridy;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        ++c.gridx;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        ++c.gridx;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo lists the same MAPPERS instances that the settings resolve against, so every
        // selectable item's identifier maps back through getResponseMapper.
        resultFormat = new JComboBox<ResponseMapper>(DeleteSmtpLogIdentifierNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        ++c.gridy;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.identifier(identifier.getText());
        // Only the mapper's identifier string is stored, and getResponseMapper looks the object up
        // again when loading.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // Validating before writing means a blank identifier is reported to the user rather than
        // being persisted.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        identifier.setText(nodeSettings.identifier());
        // getResponseMapper returns an element of MAPPERS, which is the same array the combo was
        // built from, so setSelectedItem finds the entry.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
