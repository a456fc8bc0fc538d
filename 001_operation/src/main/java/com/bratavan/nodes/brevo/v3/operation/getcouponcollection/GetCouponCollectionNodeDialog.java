/*
 * Builds a single "Options" tab with a text field for the coupon collection id and a combo box of
 * result formats, and copies values between these widgets and a settings object. On load, the
 * stored id and result format are read into the settings object and then shown in the widgets. On
 * save, the widget values go the other way: they are written into the settings object, validated,
 * and only then stored. As a result, an empty id stops the save with an error instead of writing
 * incomplete settings.
 */
package com.bratavan.nodes.brevo.v3.operation.getcouponcollection;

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
 * <code>NodeDialog</code> for the "GetCouponCollection" node.
 */
class GetCouponCollectionNodeDialog extends NodeDialogPane {

    /**
     * Staging copy between the widgets and the framework settings; every load and save overwrites
     * its fields, so it holds no state of its own across calls.
     */
    private final GetCouponCollectionNodeSettings nodeSettings;

    private JTextField id;

    private JComboBox<ResponseMapper> resultFormat;

    GetCouponCollectionNodeDialog() {
        nodeSettings = new GetCouponCollectionNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        // Each row spans three grid columns: a right-aligned label, an empty spacer label, and the
        // input, which takes all spare width (weightx 1.0, horizontal fill).
        c.gridy = 0;

        // add "id" field
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        id = new JTextField(30);
        panel.add(id, c);
        // Moves to the next row so the result-format controls sit below the id row.
        c.gridy++;

        // add "result format" field
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The entries are the same instances as the settings' MAPPERS array, so selecting the
        // mapper object that the settings look up later matches an entry in the list.
        resultFormat = new JComboBox<>(GetCouponCollectionNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Update depending components of the dialog.
     */
    private void updateComponents() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
        nodeSettings.id(id.getText());
        // The settings store only the identifier string of the chosen mapper, not the mapper
        // object.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so a missing id or format throws
        // InvalidSettingsException and leaves the output settings untouched.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        id.setText(nodeSettings.id());
        // getResponseMapper resolves the stored identifier against MAPPERS and throws
        // NoSuchElementException if none matches.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
