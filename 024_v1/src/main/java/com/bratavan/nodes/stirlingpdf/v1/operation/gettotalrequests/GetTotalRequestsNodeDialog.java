/*
 * Swing dialog for the total-requests node, with an optional endpoint filter and a result-format
 * choice. Loading copies stored settings into the widgets and then syncs the text field's enabled
 * state with its checkbox. Saving copies the widgets back into the settings object, validates it,
 * and only then writes. Both directions go through the private settings object.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.gettotalrequests;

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

class GetTotalRequestsNodeDialog extends NodeDialogPane {

    private final GetTotalRequestsNodeSettings nodeSettings = new GetTotalRequestsNodeSettings();

    /**
     * The endpoint text and its enabled flag are stored separately, so the text survives while the
     * checkbox is off.
     */
    private JTextField endpoint;
    private JCheckBox endpointEnabled;

    /**
     * Its items are the mapper instances themselves, shown through
     * ResponseMapper.ListCellRenderer.
     */
    private JComboBox<ResponseMapper> resultFormat;

    GetTotalRequestsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        // Uses a three-column grid of right-aligned label, checkbox and stretching input. Each row
        // resets the constraints before placing its cells.
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;

        final LabelButton endpointLabel = new LabelButton("Endpoint:");
        panel.add(endpointLabel, constraints);
        constraints.gridx += 1;
        constraints.anchor = GridBagConstraints.WEST;
        endpointEnabled = new JCheckBox();
        endpointEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox. setSelected fires no action event, so
        // updateComponents has to be called here explicitly.
        endpointLabel.addActionListener(e -> {
            endpointEnabled.setSelected(!endpointEnabled.isSelected());
            updateComponents();
        });
        panel.add(endpointEnabled, constraints);
        constraints.gridx += 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        endpoint = new JTextField(30);
        panel.add(endpoint, constraints);

        constraints.gridy += 1;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);

        constraints.gridx += 1;
        constraints.anchor = GridBagConstraints.WEST;
        // An empty placeholder fills the checkbox column so the combo box lines up with the
        // endpoint field.
        panel.add(new JLabel(""), constraints);
        constraints.gridx += 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The choices come straight from the settings class, so they are the same instances that
        // getResponseMapper returns.
        resultFormat = new JComboBox<>(GetTotalRequestsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);

        constraints.gridy += 1;
        return panel;
    }

    private void updateComponents() {
        // Only toggles whether the field can be edited; its text stays as typed.
        endpoint.setEnabled(endpointEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.endpoint(endpoint.getText());
        nodeSettings.endpointEnabled(endpointEnabled.isSelected());
        // getSelectedItem returns the mapper instance itself, so the cast yields its identifier
        // directly.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an invalid state raises InvalidSettingsException and
        // nothing is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        endpoint.setText(nodeSettings.endpoint());
        endpointEnabled.setSelected(nodeSettings.endpointEnabled());
        // Selection matches because getResponseMapper returns an element of the same array that
        // filled the combo box. An unknown stored identifier throws NoSuchElementException
        // instead.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because the setSelected call above does not fire the checkbox's action listener.
        updateComponents();
    }
}
