/*
 * Builds a one-tab Swing dialog that edits a law id and a result format, copying values between
 * its widgets and a private LawsDeleteNodeSettings. When the dialog opens, loadSettingsFrom fills
 * that settings object from the stored node settings and then pushes its values into the widgets.
 * When the user applies, saveSettingsTo pulls the widget values back into the same object,
 * validates them and writes them out. The settings object only stages values between widgets and
 * stored settings, so each method must read and write it in the order shown.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawsdelete;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class LawsDeleteNodeDialog extends NodeDialogPane {

    private final LawsDeleteNodeSettings nodeSettings;

    private JSpinner id;

    private JComboBox<ResponseMapper> resultFormat;

    LawsDeleteNodeDialog() {
        nodeSettings = new LawsDeleteNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column of the three-column grid, so the spinner sits in
        // the third column like the inputs of other rows.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The minimum and maximum constants are null, which SpinnerNumberModel treats as no bound,
        // so any int can be entered, in steps of 1.
        id = new JSpinner(new SpinnerNumberModel(
            LawsDeleteNodeSettings.ID_DEFAULT_VALUE,
            LawsDeleteNodeSettings.ID_MINIMUM_VALUE,
            LawsDeleteNodeSettings.ID_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(id, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Offers every mapper in MAPPERS, and the custom renderer decides how each entry is drawn.
        resultFormat = new JComboBox<>(LawsDeleteNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id((Integer) id.getValue());
        // Only the identifier string of the chosen mapper is stored, not the mapper object itself.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so an empty result format throws
        // InvalidSettingsException and saves nothing.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        id.setValue(nodeSettings.id());
        // getResponseMapper looks the stored identifier up in MAPPERS, so the combo box is given
        // one of the instances it already holds.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
