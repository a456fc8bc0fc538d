/*
 * Lets the user choose an optional endpoint query value and a result format, and moves them
 * between Swing components and the node's stored settings. The layout has two rows: a checkbox
 * that switches the endpoint text field on or off, and a combo box listing the response mappers.
 * When the dialog opens, loadSettingsFrom fills the components from a private settings object and
 * then syncs the field's enabled state. On save, saveSettingsTo copies the component values back
 * into that object, validates them, and writes them out.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getpageloads;

import com.bratavan.nodes.stirlingpdf.v1.LabelButton;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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

class GetPageLoadsNodeDialog extends NodeDialogPane {

    /**
     * This is the dialog's own settings instance, separate from the model's. It works only as a
     * staging buffer, and every load or save overwrites its fields.
     */
    private final GetPageLoadsNodeSettings nodeSettings = new GetPageLoadsNodeSettings();

    private JTextField endpoint;
    private JCheckBox endpointEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    GetPageLoadsNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell because GridBagLayout copies the
        // constraints on each add. Each row must therefore reset gridx, weightx, fill and anchor
        // before placing its first cell.
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var endpointLabel = new LabelButton("Endpoint:");
        panel.add(endpointLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.endpointEnabled = new JCheckBox();
        this.endpointEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox. setSelected does not fire the checkbox's action
        // listeners, so updateComponents has to be called here as well.
        endpointLabel.addActionListener(e -> { this.endpointEnabled.setSelected(!this.endpointEnabled.isSelected()); updateComponents(); });
        panel.add(this.endpointEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.endpoint = new JTextField(30);
        panel.add(this.endpoint, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // This empty label takes up the checkbox column, so the combo box lands in column 2 and
        // lines up with the endpoint text field.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.resultFormat = new JComboBox<>(GetPageLoadsNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * The field is only editable while the checkbox is ticked. Its text is kept and still saved
     * when it is disabled.
     */
    private void updateComponents() {
        this.endpoint.setEnabled(this.endpointEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

        this.nodeSettings.endpoint(this.endpoint.getText());
        this.nodeSettings.endpointEnabled(this.endpointEnabled.isSelected());
        // Only the mapper's identifier string is stored. getResponseMapper later turns it back
        // into a mapper by matching it against MAPPERS.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        // Validating before writing means an empty result format raises InvalidSettingsException,
        // and the dialog's settings are not applied.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);
        this.endpoint.setText(this.nodeSettings.endpoint());
        this.endpointEnabled.setSelected(this.nodeSettings.endpointEnabled());
        // The settings return an element of the same MAPPERS array the combo box was built from,
        // so the lookup selects that exact entry.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        // This call is needed because setSelected above does not fire the checkbox listener that
        // would otherwise sync the text field.
        updateComponents();
    }

}
