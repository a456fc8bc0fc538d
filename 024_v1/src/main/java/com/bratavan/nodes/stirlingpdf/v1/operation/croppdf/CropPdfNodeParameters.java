/*
 * Holds the dialog settings of the Crop PDF node and turns them into one multipart POST request to
 * the crop endpoint. Each optional field is paired with a boolean toggle, which does two things:
 * through its reference class it shows the field in the dialog, and in getRequestParams it decides
 * whether the field is sent at all. validate rejects a missing file path or result format. The
 * result format selects an entry of MAPPERS, and both the dialog choices and the request builder
 * read that same array.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.croppdf;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.stirlingpdf.v1.NodeParametersUtils;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.file.LocalFileReaderWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

/**
 * <p>Node parameters for the "Crop PDF" node.
 *
 *
 * This operation takes an input PDF file and crops it according to the given coordinates. Input:PDF Output:PDF Type:SISO
 *
 * </p>
 */
@SuppressWarnings("restriction")
final class CropPdfNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Path of the local PDF, sent as the multipart part fileInput. The empty default is rejected
	 * by validate.
	 */
	@Widget(title = "File Input", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@LocalFileReaderWidget
	String fileInput = "";

	/**
	 * When false, the x value stays in the saved settings but is left out of the request body.
	 */
	@Widget(title = "Set X", description = "Enable to set the optional field <b>X</b>")
	@ValueReference(XEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean xEnabled = false;

	/**
	 * Reference key that links the toggle to the Effect on the x field; the other Ref classes do
	 * the same for their own field.
	 */
	private static final class XEnabledRef implements BooleanReference {
	}

	/**
	 * Shown only while xEnabled is true. If the toggle is on and nothing is typed, the 0.0 default
	 * is sent as is.
	 */
	@Widget(title = "X", description = "The x-coordinate of the top-left corner of the crop area\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = XEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	double x = 0.0;

	/**
	 * Toggle for y, with the same show-and-send rule as xEnabled.
	 */
	@Widget(title = "Set Y", description = "Enable to set the optional field <b>Y</b>")
	@ValueReference(YEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean yEnabled = false;

	private static final class YEnabledRef implements BooleanReference {
	}

	@Widget(title = "Y", description = "The y-coordinate of the top-left corner of the crop area\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = YEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	double y = 0.0;

	/**
	 * Toggle for width; like the other coordinates, the width value is only sent when this is
	 * true.
	 */
	@Widget(title = "Set Width", description = "Enable to set the optional field <b>Width</b>")
	@ValueReference(WidthEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean widthEnabled = false;

	private static final class WidthEnabledRef implements BooleanReference {
	}

	@Widget(title = "Width", description = "The width of the crop area\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = WidthEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	double width = 0.0;

	@Widget(title = "Set Height", description = "Enable to set the optional field <b>Height</b>")
	@ValueReference(HeightEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean heightEnabled = false;

	private static final class HeightEnabledRef implements BooleanReference {
	}

	/**
	 * Shown only while heightEnabled is true; the 0.0 default is sent unchanged if the toggle is
	 * on.
	 */
	@Widget(title = "Height", description = "The height of the crop area\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = HeightEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	double height = 0.0;

	/**
	 * Toggle for the removal flag, paired with its field the same way as the coordinate toggles.
	 */
	@Widget(title = "Set Remove Data Outside Crop", description = "Enable to set the optional field <b>Remove Data Outside Crop</b>")
	@ValueReference(RemoveDataOutsideCropEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean removeDataOutsideCropEnabled = false;

	private static final class RemoveDataOutsideCropEnabledRef implements BooleanReference {
	}

	/**
	 * Kept as a string picked from BooleanChoicesProvider rather than as a boolean, with the
	 * default "false". When its toggle is on it is sent as that string.
	 */
	@Widget(title = "Remove Data Outside Crop", description = "Whether to remove text outside the crop area (keeps images)\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = RemoveDataOutsideCropEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
	@Persistor(Remove_Data_Outside_CropPersistor.class)
	String removeDataOutsideCrop = "false";

	/**
	 * Stores the string under the config key removeDataOutsideCrop through the shared
	 * BooleanChoicesPersistor; only the key is supplied here.
	 */
	private static final class Remove_Data_Outside_CropPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
		final static String CONFIG_KEY = "removeDataOutsideCrop";

		@Override
		public String getConfigKey() {
			return CONFIG_KEY;
		}
	}

    /**
     * Stores the identifier of the chosen mapper, and the default is the identifier of MAPPERS[0].
     * Loading of this field goes through ResponseMapperMigration.
     */
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CropPdfNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

	/**
	 * Supplies MAPPERS to the dialog, so the choices offered are the same ones pickResponseMapper
	 * resolves against.
	 */
	private static final class CropPdfNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

    /**
     * Holds a single mapper that keeps the response body. The resultFormat initializer above reads
     * MAPPERS[0] even though it comes earlier in the source. This works because static fields are
     * set up at class load, before any instance field initializer runs.
     */
    private static final ResponseMapper[] MAPPERS = {
        new SimpleResponseMapper.Builder().withBody().build()
    };

    /**
     * Checks only the two required strings. A null or empty value fails with a message naming the
     * field, while toggles and coordinates are not checked.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (fileInput == null || fileInput.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Input” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds the request in a fixed order: method, path, multipart body, the file part, then each
     * optional part whose toggle is on, then the response type and mapper. For example, with only
     * xEnabled and widthEnabled set, the body holds fileInput, x and width.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
		builder.setMethod("POST");
		builder.setPath("/api/v1/general/crop");
		builder.setBodyType(BodyType.MULTIPART);
		// Wraps the path string in a File; this method does not check that the file exists.
		builder.addParam(new Param(ParamType.BODY, "fileInput", new File(fileInput)));
		if(xEnabled) {
				builder.addParam(new Param(ParamType.BODY, "x", x));
		}
		if(yEnabled) {
				builder.addParam(new Param(ParamType.BODY, "y", y));
		}
		if(widthEnabled) {
				builder.addParam(new Param(ParamType.BODY, "width", width));
		}
		if(heightEnabled) {
				builder.addParam(new Param(ParamType.BODY, "height", height));
		}
		if(removeDataOutsideCropEnabled) {
				// Sends the chosen string, not a parsed boolean.
				builder.addParam(new Param(ParamType.BODY, "removeDataOutsideCrop", removeDataOutsideCrop));
		}
		builder.setResponseType("application/pdf");
        // Resolves resultFormat against MAPPERS. With one entry, the only valid identifier is that
        // of MAPPERS[0].
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
