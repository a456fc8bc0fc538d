/*
 * Builds the options tab for the chapters request and moves values between its widgets and a
 * settings object. The constructor lays out three rows on a GridBagLayout: Ids, Market with an
 * enabling checkbox, and Result Format. Loading copies stored settings into the widgets and then
 * calls updateComponents, so the market field's enabled state follows the checkbox. Saving copies
 * the widget values back, validates them and only then writes them out.
 */
package com.bratavan.nodes.spotify.v1.operation.getseveralchapters;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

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

/**
 * <code>NodeDialog</code> for the "GetSeveralChapters" Node.
 * Get Spotify catalog information for several audiobook chapters identified by their Spotify IDs.
 *
 */
class GetSeveralChaptersNodeDialog extends NodeDialogPane {

    /**
     * This is the dialog's own staging copy, separate from the model's instance. It carries values
     * between the widgets and the NodeSettings store and also supplies validation and the mapper
     * lookup.
     */
    private final GetSeveralChaptersNodeSettings nodeSettings = new GetSeveralChaptersNodeSettings();

    private JTextField ids;

    private JTextField market;

    private JCheckBox marketEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    GetSeveralChaptersNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row uses three columns: an east-anchored label in column 0, a checkbox or blank spacer
     * in column 1, and the input in column 2. Only the input gets weightx 1 and horizontal fill,
     * so it takes the spare width. After each row gridy advances and the constraints are reset for
     * the next label.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        // Ids label and spacing label
        final LabelButton label0 = new LabelButton("Ids:");
        panel.add(label0, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 so the Ids field lines up with the Market row, whose
        // column 1 holds the checkbox.
        panel.add(new JLabel(""), c);

        // Ids
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        ids = new JTextField(30);
        panel.add(ids, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        // Market label
        final LabelButton label1 = new LabelButton("Market:");
        panel.add(label1, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        // Market
        marketEnabled = new JCheckBox();
        marketEnabled.addActionListener(e -> updateComponents());
        // Clicking the Market label also toggles the checkbox. updateComponents is called by hand
        // here because setSelected does not fire the checkbox's action listener.
        label1.addActionListener(e -> {
          marketEnabled.setSelected(!marketEnabled.isSelected());
          updateComponents();
        });
        panel.add(marketEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        market = new JTextField(30);
        panel.add(market, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        // Result Format label and spacing label
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        // Result Format
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetSeveralChaptersNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        // The market field is editable only while its checkbox is ticked; its text is kept either
        // way.
        market.setEnabled(marketEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.ids(ids.getText());
        nodeSettings.market(market.getText());
        nodeSettings.marketEnabled(marketEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty Ids field makes this throw
        // InvalidSettingsException and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
    throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        ids.setText(nodeSettings.ids());
        market.setText(nodeSettings.market());
        marketEnabled.setSelected(nodeSettings.marketEnabled());
        // getResponseMapper returns an element of MAPPERS, the same instances the combo box was
        // built from, so the stored identifier reselects the matching entry.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
