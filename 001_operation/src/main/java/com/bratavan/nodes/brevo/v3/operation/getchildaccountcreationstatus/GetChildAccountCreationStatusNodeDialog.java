/*
 * Provides the node's configuration dialog: a two-row grid with a free-text child identifier and a
 * drop-down of response mappers for the result format. On load, stored settings fill a private
 * settings holder, whose values are copied into the widgets. On save, the widget values go back
 * into that holder, are validated, and only then are written out. A failed check makes saving
 * throw InvalidSettingsException.
 */
package com.bratavan.nodes.brevo.v3.operation.getchildaccountcreationstatus;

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

class GetChildAccountCreationStatusNodeDialog extends NodeDialogPane {

    /**
     * The dialog's own settings holder, reused on every load and save. It shares no state with the
     * model's holder; values pass between them only through the NodeSettings objects.
     */
    private final GetChildAccountCreationStatusNodeSettings nodeSettings = new GetChildAccountCreationStatusNodeSettings();

    private JTextField childIdentifier;
    private JComboBox<ResponseMapper> resultFormat;

    GetChildAccountCreationStatusNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row has three cells: a right-aligned label in column 0, an empty spacer label in column
     * 1, and the input in column 2, which takes all extra width. The single constraints object is
     * reused, so every cell sets weightx, fill and anchor again before it is added.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints constraints = new GridBagConstraints();

        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridy = 0;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton identifierLabel = new LabelButton("Child Identifier:");
        panel.add(identifierLabel, constraints);

        // Column 1 holds an empty label that only spaces the label from the field.
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.childIdentifier = new JTextField(30);
        panel.add(this.childIdentifier, constraints);

        // Moves to the second row; gridx is reset to 0 below, so the row again starts at the label
        // column.
        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Lists the same MAPPERS array the settings resolve against, so any selected entry's
        // identifier is found by getResponseMapper.
        this.resultFormat = new JComboBox<>(GetChildAccountCreationStatusNodeSettings.MAPPERS);
        this.resultFormat.setRenderer( new ResponseMapper.ListCellRenderer() );
        panel.add(this.resultFormat, constraints);

        constraints.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // An empty text field yields "" rather than null, and validateSettings rejects that.
        this.nodeSettings.childIdentifier(this.childIdentifier.getText());
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so a missing identifier aborts the save and
        // the previous settings stay in place.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);

        this.childIdentifier.setText(this.nodeSettings.childIdentifier());
        // The mapper is looked up from the stored identifier; an identifier that matches no entry
        // in MAPPERS throws NoSuchElementException here.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        updateComponents();
    }
}
