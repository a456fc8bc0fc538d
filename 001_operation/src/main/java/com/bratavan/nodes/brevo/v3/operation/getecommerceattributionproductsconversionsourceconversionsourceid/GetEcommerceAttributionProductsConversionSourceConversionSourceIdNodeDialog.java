/*
 * Builds the configuration dialog for a node that fetches ecommerce attribution products for one
 * conversion source and id. It shows a single Options tab with three labelled rows: a conversion
 * source choice, a free-text id and a result format. Values move only through a private settings
 * object. loadSettingsFrom reads stored settings into it and copies them into the widgets, while
 * saveSettingsTo copies the widget values back, validates them and then writes them. This settings
 * object is separate from the node model's, so the two meet only through the stored NodeSettings.
 */
package com.bratavan.nodes.brevo.v3.operation.getecommerceattributionproductsconversionsourceconversionsourceid;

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

class GetEcommerceAttributionProductsConversionSourceConversionSourceIdNodeDialog extends NodeDialogPane {

    /**
     * Scratch holder for moving values between the widgets and stored settings; its fields are
     * overwritten on every load and on every save.
     */
    private final GetEcommerceAttributionProductsConversionSourceConversionSourceIdNodeSettings nodeSettings =
        new GetEcommerceAttributionProductsConversionSourceConversionSourceIdNodeSettings();
    private JComboBox<String> conversionSource;
    private JTextField conversionSourceId;
    private JComboBox<ResponseMapper> resultFormat;

    GetEcommerceAttributionProductsConversionSourceConversionSourceIdNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Each row uses three grid columns: a right-aligned label, an empty spacer label, and the
        // input. Only the input gets weightx 1 and horizontal fill, so it takes up any extra
        // width. gridy advances once per row.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton conversionSourceLabel = new LabelButton("Conversion Source:");
        panel.add(conversionSourceLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices come straight from the settings class, so a value added there appears here.
        // The combo box is not editable, so no other text can be entered.
        conversionSource = new JComboBox<>(GetEcommerceAttributionProductsConversionSourceConversionSourceIdNodeSettings.CONVERSION_SOURCE_VALUES);
        panel.add(conversionSource, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton conversionSourceIdLabel = new LabelButton("Conversion Source Id:");
        panel.add(conversionSourceIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The 30 columns only set the preferred width. The text is not limited or checked here,
        // and validateSettings does not require it.
        conversionSourceId = new JTextField(30);
        panel.add(conversionSourceId, c);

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
        resultFormat = new JComboBox<>(GetEcommerceAttributionProductsConversionSourceConversionSourceIdNodeSettings.MAPPERS);
        // The items are mapper objects rather than strings, so this renderer decides how each one
        // is shown in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Widget values are pushed into the settings object first, so validation runs on exactly
        // what will be written. If validation throws, nothing is saved and the exception goes to
        // the caller.
        nodeSettings.conversionSource((String) conversionSource.getSelectedItem());
        nodeSettings.conversionSourceId(conversionSourceId.getText());
        // The mapper's identifier is stored, not the object; getResponseMapper later matches it
        // back against MAPPERS.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        // For this non-editable combo box, a stored value that is not in CONVERSION_SOURCE_VALUES
        // leaves the current selection unchanged instead of being added.
        conversionSource.setSelectedItem(nodeSettings.conversionSource());
        conversionSourceId.setText(nodeSettings.conversionSourceId());
        // getResponseMapper throws if the stored result format matches no mapper identifier, and
        // that would surface here while loading.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
