/*
 * Builds the node's settings dialog: one row with an endpoint text field that a checkbox switches
 * on or off, and one row with a result-format combo box filled from the settings class's mapper
 * list. The dialog keeps a private settings object as a staging area. On load it reads stored
 * settings into that object and then copies them into the widgets. On save it copies the widgets
 * back into the object, validates them and writes them out. `updateComponents` has to run after
 * any change to the checkbox so that the text field's enabled state matches it.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getuniquetotalrequests;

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

class GetUniqueTotalRequestsNodeDialog extends NodeDialogPane {

    /**
     * Only the dialog uses this object; it stages values between the widgets and the stored
     * settings and is separate from the model's own copy.
     */
    private final GetUniqueTotalRequestsNodeSettings nodeSettings = new GetUniqueTotalRequestsNodeSettings();

    private JTextField endpoint;

    private JCheckBox endpointEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    GetUniqueTotalRequestsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // endpoint (optional)
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // The label is clickable, and below it is wired to toggle the checkbox, so clicking the
        // label works like clicking the box.
        var endpointLabel = new LabelButton("Endpoint:");
        panel.add(endpointLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        endpointEnabled = new JCheckBox();
        endpointEnabled.addActionListener(e -> updateComponents());
        // Setting the selection in code does not fire the checkbox's own action listener, so
        // `updateComponents` has to be called here as well.
        endpointLabel.addActionListener(e -> {
            endpointEnabled.setSelected(!endpointEnabled.isSelected());
            updateComponents();
        });
        panel.add(endpointEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        endpoint = new JTextField(30);
        panel.add(endpoint, c);

        // result format
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label takes the checkbox column, so the combo box lands in the third column
        // and lines up with the endpoint field above it.
        panel.add(new JLabel(""), c); // placeholder for checkbox
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetUniqueTotalRequestsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Disabling the field only greys it out; its text is still saved, and the model decides
     * whether to send it by looking at the checkbox flag.
     */
    private void updateComponents() {
        endpoint.setEnabled(endpointEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.endpoint(endpoint.getText());
        nodeSettings.endpointEnabled(endpointEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so an invalid result format makes the save
        // fail and leaves the stored settings as they were.
        nodeSettings.validateSettings(); // throws an exception if setting is invalid
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        endpoint.setText(nodeSettings.endpoint());
        endpointEnabled.setSelected(nodeSettings.endpointEnabled());
        // `getResponseMapper` looks up the stored identifier in `MAPPERS` and throws if none
        // matches, so an unknown stored format stops the dialog from loading.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Loading values does not fire listeners, so this call brings the field's enabled state in
        // line with the loaded checkbox value.
        updateComponents();
    }
}
